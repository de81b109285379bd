package unnamed;

// Stand-in for the engine's bulge liquify shader pass.
public class LiquifyBulge extends LiquifyEffect {
}
