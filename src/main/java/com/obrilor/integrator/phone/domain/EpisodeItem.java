/*
 * Names one episode and ties it to a play id string and an int number. num reads 0 until set,
 * while both strings start as null.
 */
package com.obrilor.integrator.phone.domain;

import java.io.Serializable;

public class EpisodeItem implements Serializable {

	private static final long serialVersionUID = -7344301928311167368L;

	private String name;

	private String play_id;

	private int num;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlay_id() {
		return play_id;
	}

	public void setPlay_id(String play_id) {
		this.play_id = play_id;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

}
