/*
 * Holds one shared string constant whose value equals its own name.
 */
package com.fentanix.workfolw.dict;

public class ActivitiConstants {
	public static final String _ACTIVITI_SKIP_EXPRESSION_ENABLED = "_ACTIVITI_SKIP_EXPRESSION_ENABLED";
}
