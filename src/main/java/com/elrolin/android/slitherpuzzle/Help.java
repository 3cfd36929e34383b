package com.elrolin.android.slitherpuzzle;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows how to play. PuzzleControl stops its clock while this is open and starts it again when
 * Back closes it.
 */
public class Help extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
