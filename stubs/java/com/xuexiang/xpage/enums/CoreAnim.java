package com.xuexiang.xpage.enums;

/**
 * Stand-in for XPage's page switch animations; the pages ask for none.
 */
public enum CoreAnim {
    none
}
