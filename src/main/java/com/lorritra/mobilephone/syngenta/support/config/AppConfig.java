package com.lorritra.mobilephone.syngenta.support.config;

/**
 * 应用常量。
 */
public class AppConfig {

	/** 分享缩略图的边长（像素），微信限制缩略图不超过 32KB */
	public static final int THUMB_SIZE = 120;
}
