// Stand-in for React Native's Promise: the host answers the JS caller through it.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
