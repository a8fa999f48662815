package com.syvelio.packagemanager;

/** Receives the package service's answers to PackageAPI's requests. */
public interface OnPMObserver {
    /**
     * @param action 0 for an install, 1 for a delete, -1 for an unknown answer
     * @param retCode the service's return code, 0 on success
     * @param packageName the package that the answer is about
     */
    void onEvent(int action, int retCode, String packageName);
}
