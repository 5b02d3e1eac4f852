// Stand-in for ARouter's SerializationService: an optional service for object extras; none is registered here.
package com.alibaba.android.arouter.facade.service;

/**
 * Empty here; ARouter's interface declares JSON conversion methods.
 */
public interface SerializationService {
}
