package com.pf.particle.batch;

/**
 * Keeps generating preview buildings on its own thread until one passes the spacing check, then
 * hands it to the generator.
 */
final class GeneratorThread extends Thread {
    final TrackGenerator generator;

    GeneratorThread(final TrackGenerator generator) {
        super();
        this.generator = generator;
    }

    @Override
    public final void run() {
        TrackData building = null;
        while (building == null) {
            boolean turns = this.generator.random.nextBoolean();
            // The range is -10 to 9. Non-positive values become 2, so 2 comes up 12 times in 20,
            // and values above 5 force turns.
            int segments = this.generator.random.nextInt(20) - 10;
            if (segments <= 0) {
                segments = 2;
            }
            if (segments > 5) {
                turns = true;
            }
            // Side length is 6 to 9.
            final String commands = this.generator.buildCommandString(this.generator.random.nextInt(4) + 6, turns);
            final String layout = buildLayout(segments, turns);
            building = this.generator.generate(commands, layout, segments, true);
        }
        // The building is stored before ready is set, and takeResult reads it only once ready is
        // true.
        this.generator.pendingBuilding = building;
        this.generator.ready = true;
    }

    // Builds the vertical layout: segment markers with optional turns, scaling and wall styles.
    private String buildLayout(final int segments, final boolean turns) {
        // Starts with a style digit from 0 to 2 and an 'F', then adds one 'K' per further segment,
        // so the markers match the segment count.
        String layout = "" + this.generator.random.nextInt(3) + "F";
        int sinceTurn = 0;
        int sinceScale = 0;
        for (int i = 1; i < segments; ++i) {
            // Turns need more than 5 earlier segments and a 1-in-10 draw.
            if (sinceTurn > 5 && turns && this.generator.random.nextInt(10) > 8) {
                if (this.generator.random.nextBoolean()) {
                    layout = layout + (this.generator.random.nextBoolean() ? "L" : "l");
                }
                else {
                    layout = layout + (this.generator.random.nextBoolean() ? "R" : "r");
                }
                if (this.generator.random.nextBoolean()) {
                    layout = layout + (this.generator.random.nextBoolean() ? "S" : "s");
                }
            }
            else if (sinceScale > 5 && this.generator.random.nextInt(10) > 8 && this.generator.random.nextBoolean()) {
                layout = layout + (this.generator.random.nextBoolean() ? "S" : "s");
            }
            layout = layout + "K";
            if (this.generator.random.nextInt(10) > 8) {
                layout = layout + this.generator.random.nextInt(3);
            }
            ++sinceTurn;
            ++sinceScale;
        }
        return layout;
    }
}
