/*
 * Click listener whose onClick throws a NullPointerException on every click.
 */
package com.taltanix.handler;

import android.view.View;

class SingleChoiceListforRegisterDialog$2 implements View.OnClickListener
{
	
	@Override
	public void onClick(View v) {
		
		throw new NullPointerException();
		
	}
}
