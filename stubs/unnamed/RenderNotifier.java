package unnamed;

// Stand-in for the engine's render-change notification type.
public class RenderNotifier {

    public interface RenderListener {
        void onChanged();
    }
}
