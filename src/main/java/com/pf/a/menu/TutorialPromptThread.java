package com.pf.a.menu;

final class TutorialPromptThread extends Thread {
    final GarageScreen screen;
    private final float posX;
    private final float posY;

    TutorialPromptThread(final GarageScreen screen, final float x, final float y) {
        this.screen = screen;
        this.posX = x;
        this.posY = y;
    }

    @Override
    public final void run() {
        // Waits 1.5 s, less if interrupted, then prompts; the fifth argument is posX / 1920, so
        // 960 gives 0.5.
        try {
            Thread.sleep(1500L);
        }
        catch (Exception ex) {}
        // The stage belongs to the game's thread: the dialog is built there.
        com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                GarageScreen.showDialogWithChoice(TutorialPromptThread.this.screen.stage, "Do you want start a tutorial?\n(Tutorial is always available from options)", TutorialPromptThread.this.posX, TutorialPromptThread.this.posY, TutorialPromptThread.this.posX / 1920.0f, new TutorialYesListener(TutorialPromptThread.this), new TutorialNoListener(TutorialPromptThread.this));
            }
        });
    }
}
