/*
 * An empty class with no fields or methods.
 */
package com.taltanix.main.inbox.model;

public class UploadRequest {}
