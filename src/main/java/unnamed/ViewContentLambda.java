package unnamed;

import androidx.compose.runtime.Composer;

import com.briroto.android.briroto.components.PitchView;

import kotlin.jvm.functions.Function2;

/**
 * App composable lambda (R8-merged): case 18 is the content of PitchView's ComposeView.
 */
public final class ViewContentLambda implements Function2 {
    public final int mSelector;
    public final PitchView mView;

    public ViewContentLambda(int selector, PitchView view) {
        mSelector = selector;
        mView = view;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        return PitchView.invokeRenderPitchContent(mView, (Composer) composer, (Integer) changed);
    }
}
