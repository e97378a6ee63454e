/*
 * Holds fixed domain strings, each an "@" followed by a host name, kept as public static constants
 * for other code to reference.
 */
package com.obdera.frame.config;

/**
 * domain变量的通用值
 */
public class DoaminConstants {

	public static final String ZIKAO = "@selfstudy.example";
	public static final String CHINALAWEDU = "@lawschool.example";
	public static final String FOR68 = "@examcenter.example";
	public static final String JIANSHE99 = "@building.example";
	public static final String CHINAACC = "@accounting.example";
	public static final String G12E = "@k12school.example";
	public static final String CHINATAT = "@taxschool.example";
	public static final String MED66 = "@medical.example";
	public static final String CNEDU = "@onlineedu.example";
}
