/*
 * Provider whose get() returns a new StatelessComponent on each call, while create() hands out the
 * holder's shared provider instance.
 */
package unnamed;

public final class StatelessComponentProvider implements Provider {
    @Override
    public final Object get() {
        return new StatelessComponent();
    }

    public static StatelessComponentProvider create() {
        return StatelessComponentProviderHolder.getInstance();
    }
}
