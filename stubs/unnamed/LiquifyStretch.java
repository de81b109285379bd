package unnamed;

// Stand-in for the engine's stretch liquify shader pass.
public class LiquifyStretch extends LiquifyEffect {
}
