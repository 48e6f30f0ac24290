/*
 * Serializable home-screen data: the user, the advertisement list and the welcome music URL, with
 * user and list created empty so they are not null after construction.
 */
package com.zalrevia.ott.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeEntity implements Serializable {
	private static final long serialVersionUID = 37394730467L;
	private UserEntity userEntity = new UserEntity();
	private ArrayList<AD> adList = new ArrayList<AD>();
	/**
	 * 欢迎音乐的地址
	 */
	private String music_url;

}
