/*
 * Orders choice items by their value text using String.compareTo, so sorting is case-sensitive and
 * lexicographic, and "B" comes before "a".
 */
package com.taltanix.main;

import com.taltanix.models.BeanItemChoice;

import java.util.Comparator;

class AdNewPostActivity$SingleChoiRbtnDialog$AsyncTaskRunner$1 implements Comparator<BeanItemChoice> {
  @Override
  public final int compare(BeanItemChoice first, BeanItemChoice second) {
    return first.value.compareTo(second.value);
  }

  public AdNewPostActivity$SingleChoiRbtnDialog$AsyncTaskRunner$1() {}
}
