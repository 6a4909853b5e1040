/*
 * Supplies the Context held by a ContextHolder. get() fetches the holder from contextProvider on
 * each call and hands it to provideContext, which passes holder.context through
 * ProvisionChecks.checkNotNull before returning it.
 */
package unnamed;

import android.content.Context;

public final class ContextModule_ProvideContextFactory implements Provider {
    public final ContextModule module;

    public final InstanceProvider<ContextHolder> contextProvider;

    public ContextModule_ProvideContextFactory(ContextModule contextModule, InstanceProvider<ContextHolder> component) {
        module = contextModule;
        contextProvider = component;
    }

    public static Context provideContext(ContextModule contextModule, ContextHolder holder) {
        Context result = holder.context;
        ProvisionChecks.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }

    /**
     * Static creation entry point, equivalent to calling the constructor.
     */
    public static ContextModule_ProvideContextFactory create(ContextModule contextModule, InstanceProvider<ContextHolder> component) {
        return new ContextModule_ProvideContextFactory(contextModule, component);
    }

    @Override
    public final Object get() {
        return provideContext(module, contextProvider.get());
    }
}
