package unnamed;

// Stand-in for the engine's pinch liquify shader pass.
public class LiquifyPinch extends LiquifyEffect {
}
