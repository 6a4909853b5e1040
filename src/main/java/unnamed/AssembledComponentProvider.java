/*
 * Dependency provider that builds a new AssembledComponent on every get() call from the current
 * values of its two injected providers.
 */
package unnamed;

public final class AssembledComponentProvider implements Provider {
    public final InstanceProvider<PrimaryDependency> primaryProvider;
    public final InstanceProvider<SecondaryDependency> secondaryProvider;

    public AssembledComponentProvider(InstanceProvider<PrimaryDependency> primaryProvider, InstanceProvider<SecondaryDependency> secondaryProvider) {
        this.primaryProvider = primaryProvider;
        this.secondaryProvider = secondaryProvider;
    }

    /**
     * Arguments are evaluated left to right, so primaryProvider is queried before
     * secondaryProvider, and neither result is cached.
     */
    @Override
    public final Object get() {
        //noinspection UnnecessaryLocalVariable
        final AssembledComponent result =
                new AssembledComponent(
                        this.primaryProvider.get(),
                        this.secondaryProvider.get());

        return result;
    }
}
