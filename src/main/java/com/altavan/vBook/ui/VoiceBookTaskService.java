/*
 * Uses TaskService unchanged under this app's own class name, which VoiceBookActivity returns.
 */
package com.altavan.vBook.ui;

import com.altavan.vBook.service.TaskService;

public class VoiceBookTaskService extends TaskService {

}
