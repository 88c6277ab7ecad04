/*
 * Runs when the save dialog is confirmed: it writes the spline's bytes to a .circ file and copies
 * the prepared thumbnail to a .png, both under ELRacing/ in external storage and named from the
 * name field. An exception in either step shows an error dialog instead.
 */
package com.pf.a.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.pf.particle.batch.ResultDialog;

final class SaveConfirmListener extends InputListener {
	final SaveListener parent;
	private final FileHandle file;
	private final Skin skin;

	SaveConfirmListener(SaveListener parent, FileHandle file, Skin skin) {
		this.parent = parent;
		this.file = file;
		this.skin = skin;
	}

	@Override
	public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		try {
			// Spaces become underscores, so "my track" gives ELRacing/my_track.circ; append is
			// false, so an existing file is replaced.
			Gdx.files.external("ELRacing/" + parent.editor.nameField.getText().replace(' ', '_') + ".circ").writeBytes(
					parent.editor.spline.toBytes(), false);
			file.copyTo(
					Gdx.files.external("ELRacing/" + parent.editor.nameField.getText().replace(' ', '_') + ".png"));
		} catch (Exception e) {
			new ResultDialog("Salvataggio", skin)
					.addMessage("errore nel salvataggio: " + parent.editor.nameField.getText() + "?")
					.addSimpleButton("            CHIUDI            ").attachTo(parent.editor.stage);
		}
		// The touch counts as handled whether or not the save succeeded.
		return true;
	}
}
