/*
 * Game entry point that sets up the CS utilities, the shared SpriteBatch and the AppController,
 * then forwards resize, pause and resume to the controller.
 */
package com.fenranor.harmoniumlite;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.kotcrab.vis.ui.VisUI;

import cslibgdxutils.CS;
import cslibgdxutils.CSService;

public class AppEntry extends Game {

	public AppController appController;
	public SpriteBatch spriteBatch;
	public CSService csService;

	public AppEntry(CSService csService) {
		this.csService = csService;
	}

	public void create() {
		// Runs before the controller exists, since the controller reads preferences through
		// CS.csPrefs.
		CS.init(this, AppData.PREF_FILE_NAME, AppData.RECORDING_DIR);
		spriteBatch = new SpriteBatch();
		appController = new AppController(this, spriteBatch);
		appController.init();
	}

	public void resize(int width, int height) {
		appController.resize(width, height);
	}


	public void render() {
		super.render();
	}

	public void pause() {
		appController.pause();
	}

	public void resume() {
		appController.resume();
	}

	public void dispose() {
		CS.debug("AppEntry disposed");
		// Also reached from AppController.exitApp before Gdx.app.exit.
		spriteBatch.dispose();
		VisUI.dispose();
	}
}
