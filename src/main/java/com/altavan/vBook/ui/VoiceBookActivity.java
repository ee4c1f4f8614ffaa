/*
 * Plugs this app's controller and task service into the shared reading activity.
 */
package com.altavan.vBook.ui;

import com.altavan.vBook.andriod.ui.VBookActivity;
import com.altavan.vBook.andriod.ui.VBookController;

public class VoiceBookActivity extends VBookActivity {

	@Override
	protected VBookController createController() {
		return new VoiceBookController(this);
	}

	@Override
	protected Class getTaskServiceClass() {
		return VoiceBookTaskService.class;
	}
}
