/*
 * Click listener for title bar views, passed the clicked View.
 */
package com.solroro.thepalacemuseumdaily.base.interfaces;

import android.view.View;

public interface TitleOnClickListener {
	public void onClick(View v);
}
