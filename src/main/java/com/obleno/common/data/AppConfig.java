/*
 * Carries two configuration strings, one private and one public host value.
 */
package com.obleno.common.data;

public class AppConfig
{
	private String AUDIO_SAMPLE_RATE;

	public String WEB_AUTH_HOST;
}
