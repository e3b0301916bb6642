/*
 * Enums that the section type and category template strings map onto.
 */
package com.obvizo.v2.data;

public class SettingsConstants {
	public enum CategoryTemplate { LIST, CIRCLEBAND, DROPDOWN }

	public enum ModuleType { LIVE, PODCAST }
}
