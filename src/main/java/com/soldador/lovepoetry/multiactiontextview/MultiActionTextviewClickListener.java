/*
 * A callback invoked with an InputObject when text is clicked.
 */
package com.soldador.lovepoetry.multiactiontextview;

public interface MultiActionTextviewClickListener {

	void onTextClick(InputObject inputObject);
	
}
