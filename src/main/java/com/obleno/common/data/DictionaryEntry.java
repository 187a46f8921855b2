/*
 * Dictionary word record with explanations, definitions, example sentences and an audio file
 * reference.
 */
package com.obleno.common.data;

import java.util.ArrayList;

public class DictionaryEntry
{
	public int sn;

	public String version;

	public String name;

	public String explanation;

	public String cExplanation;

	public ArrayList<WordDefinition> define;

	public ArrayList<ExampleSentence> sentence;

	public String mp3;
}
