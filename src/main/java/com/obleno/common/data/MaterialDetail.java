/*
 * Serializable material description with six integer skill values, a material id and private text
 * fields for level, image, title, topic and description.
 */
package com.obleno.common.data;

import java.io.Serializable;

public class MaterialDetail implements Serializable {

	/**
	 * The skill values and materialSn are public and also have getters, so both routes read the
	 * same field; the private text fields have no accessors here.
	 */
	public int listening;
	public int sentence;
	public int reading;
	public int grammar;
	public int vocabulary;
	public int pronunciation;
	public String materialSn;
	
	private String level;
	private String materialImg;
	private String title;
	private String topic;
	private String description;
	
	
	public String getMaterialSn() {
		return materialSn;
	}
	
	public int getListening() {
		return listening;
	}
	public int getSentence() {
		return sentence;
	}
	public int getReading() {
		return reading;
	}
	public int getGrammar() {
		return grammar;
	}
	public int getVocabulary() {
		return vocabulary;
	}
	public int getPronunciation() {
		return pronunciation;
	}
	
	
	
	

}
