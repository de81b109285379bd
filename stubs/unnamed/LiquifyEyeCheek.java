package unnamed;

// Stand-in for the engine's two-centre bulge pass (left and right eye or cheek).
public class LiquifyEyeCheek extends LiquifyEffect {
}
