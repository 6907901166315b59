/*
 * Serializable holder for one site entry: an id, several int codes, a title, cover, host, url,
 * sort order, tags and eight spare slots (four ints, four strings), filled by the full constructor
 * or by setters. save copies every field into a new Site and lets that object do the storing, so
 * this holder keeps no link to the stored row.
 */
package com.android.support.data;

import java.io.Serializable;

import org.fennorel.cm.m.Site;

public class XSite implements Serializable {

	/**
	 * Kept at 1L so instances serialized before a field change still deserialize; any added field
	 * then comes back as 0 or null.
	 */
	private static final long serialVersionUID = 1L;

	private String sid;
	private int system;

	private int kind;

	private String title;

	/**
	 * Unlike the other fields this one is public, so callers can change it without going through
	 * setFlag.
	 */
	public int flag;

	private String cover;

	private String host;

	private String url;

	private int sort;

	private String tags;

	private int ext1;

	private int ext2;

	private int ext3;

	private int ext4;

	private String exts1;

	private String exts2;

	private String exts3;

	private String exts4;

	/**
	 * Parameter order matches the Site constructor used in save; many neighbouring parameters
	 * share a type, so a swapped argument still compiles.
	 */
	public XSite(String sid, int system, int kind, String title, int flag, String cover, String host, String url,
			int sort, String tags, int ext1, int ext2, int ext3, int ext4, String exts1, String exts2, String exts3,
			String exts4) {

		this.sid = sid;
		this.system = system;
		this.kind = kind;
		this.title = title;
		this.flag = flag;
		this.cover = cover;
		this.host = host;
		this.url = url;
		this.sort = sort;
		this.tags = tags;
		this.ext1 = ext1;
		this.ext2 = ext2;
		this.ext3 = ext3;
		this.ext4 = ext4;
		this.exts1 = exts1;
		this.exts2 = exts2;
		this.exts3 = exts3;
		this.exts4 = exts4;

	}

	/**
	 * The no-argument form sets kind to 1, while every other field stays 0 or null until a setter
	 * runs.
	 */
	public XSite() {
		this.kind = 1;
	}

	public String getCover() {
		return this.cover;
	}

	public int getExt1() {
		return this.ext1;
	}

	public int getExt2() {
		return this.ext2;
	}

	public int getExt3() {
		return this.ext3;
	}

	public int getExt4() {
		return this.ext4;
	}

	public String getExts1() {
		return this.exts1;
	}

	public String getExts2() {
		return this.exts2;
	}

	public String getExts3() {
		return this.exts3;
	}

	public String getExts4() {
		return this.exts4;
	}

	public int getFlag() {
		return this.flag;
	}

	public String getHost() {
		return this.host;
	}

	public int getKind() {
		return this.kind;
	}

	public String getSid() {
		return this.sid;
	}

	public int getSort() {
		return this.sort;
	}

	public int getSystem() {
		return this.system;
	}

	public String getTags() {
		return this.tags;
	}

	public String getTitle() {
		return this.title;
	}

	public String getUrl() {
		return this.url;
	}

	/** Saves this entry as the Site row with its sid; returns the row id. */
	public Long save() {
		// Values are read when save runs, so later setter calls reach storage only through another
		// save; each call builds a fresh Site, and the returned id is not kept here.
		return new Site(sid, system, kind, title, flag, cover, host, url, sort, tags, ext1, ext2, ext3, ext4, exts1,
				exts2, exts3, exts4).save();
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setExt1(int ext1) {
		this.ext1 = ext1;
	}

	public void setExt2(int ext2) {
		this.ext2 = ext2;
	}

	public void setExt3(int ext3) {
		this.ext3 = ext3;
	}

	public void setExt4(int ext4) {
		this.ext4 = ext4;
	}

	public void setExts1(String exts1) {
		this.exts1 = exts1;
	}

	public void setExts2(String exts2) {
		this.exts2 = exts2;
	}

	public void setExts3(String exts3) {
		this.exts3 = exts3;
	}

	public void setExts4(String exts4) {
		this.exts4 = exts4;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setSystem(int system) {
		this.system = system;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
