/*
 * Constraint filter over the shared state tracker: it applies to work entries whose constraints
 * require the state, and negate reports true when the tracked value is false.
 */
package unnamed;

import android.content.Context;

public class NetworkStateFilter extends BaseFilter<Boolean> {
    public NetworkStateFilter(Context context) {
        super(Registry.getInstance(context).getStateTracker());
    }

    @Override
    public boolean matches(WorkEntry param) {
        return param.constraints.requiresState();
    }

    @Override
    public boolean negate(Boolean val) {
        return !val ? true : false;
    }
}
