/*
 * Orders BeanItemChoice items by their value strings using case-sensitive String.compareTo, the
 * same ordering applied to tag lists elsewhere.
 */
package com.taltanix.handler;

import com.taltanix.models.BeanItemChoice;

import java.util.Comparator;

class SingleChoiceListforRegisterDialog$4 implements Comparator
{
	@Override
	public int compare(Object beanTagVO1, Object beanTagVO2) 
    {
		
	    return (((BeanItemChoice)beanTagVO1).value).compareTo(((BeanItemChoice)beanTagVO2).value);
	    
    } 
}
