package com.taltanix.util;

/**
 * Marks a fragment that a pager hosts; it declares no callbacks of its own.
 */
public interface CustomFragmentListener {
}
