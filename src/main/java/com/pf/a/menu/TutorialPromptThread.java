package com.pf.a.menu;

final class TutorialPromptThread extends Thread {
    final GarageScreen screen;
    private final float width;
    private final float height;

    TutorialPromptThread(final GarageScreen screen, final float width, final float height) {
        this.screen = screen;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        // Waits 1.5 s, less if interrupted, then prompts; the fifth argument is width / 1920, so
        // 960 gives 0.5.
        try {
            Thread.sleep(1500L);
        }
        catch (Exception ex) {}
        // The stage belongs to the game's thread: the dialog is built there.
        com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                GarageScreen.showDialogWithChoice(TutorialPromptThread.this.screen.stage, "Do you want start a tutorial?\n(Tutorial is always available from options)", TutorialPromptThread.this.width, TutorialPromptThread.this.height, TutorialPromptThread.this.width / 1920.0f, new TutorialYesListener(TutorialPromptThread.this), new TutorialNoListener(TutorialPromptThread.this));
            }
        });
    }
}
