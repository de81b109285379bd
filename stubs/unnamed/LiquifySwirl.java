package unnamed;

// Stand-in for the engine's swirl liquify shader pass.
public class LiquifySwirl extends LiquifyEffect {
}
