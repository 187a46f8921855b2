/*
 * Word definition record whose three string fields are read through getters.
 */
package com.obleno.common.data;

public class WordDefinition {
	public String getEnglishDescription() {
		return EnglishDescription;
	}

	public String getSpeech() {
		return speech;
	}


	public String getName() {
		return name;
	}

	private String EnglishDescription;
	private String speech;
	private String name;

}
