/*
 * Holds one banner's image address, title and link as the constructor sets them; only the image
 * address can be read back.
 */
package com.example.agent.agentPage.home;

/**
 * 轮播图: 图片地址, 标题, 链接.
 */
public class BannerBean {
	private String url;
	private String title;
	private String link;

	public BannerBean(String url, String title, String link) {
		this.url = url;
		this.title = title;
		this.link = link;
	}

	public String getUrl() {
		return url;
	}
}
