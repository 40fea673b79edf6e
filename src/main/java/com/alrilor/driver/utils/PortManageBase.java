package com.alrilor.driver.utils;

/**
 * The base of the port managers.
 */
public abstract class PortManageBase {
}
