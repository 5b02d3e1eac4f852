/*
 * Declares one accessor that supplies a banner's cover image value.
 */
package com.baijiayun.bjxiaomaaixue.service;

public interface IBannerImage {
    String getBannerCover();
}
