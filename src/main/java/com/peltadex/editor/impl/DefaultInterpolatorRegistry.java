/*
 * Keeps interpolator providers in a hash map keyed by their names. The first provider registered
 * becomes the default unless another is set. Looking up an unknown name returns null.
 */
package com.peltadex.editor.impl;

import com.peltadex.editor.InterpolatorProvider;
import com.peltadex.editor.InterpolatorRegistry;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DefaultInterpolatorRegistry implements InterpolatorRegistry {

    private Map providers;
    private InterpolatorProvider defaultProvider;
    
    
    public DefaultInterpolatorRegistry() {
        providers = new HashMap();
    }
    
    public void registerInterpolatorProvider(InterpolatorProvider provider) {
        if (provider == null) {
            return;
        }
        String name = provider.getName();
        // A provider with a name already present replaces the earlier one in the map, but the
        // default field is not touched.
        providers.put(name, provider);
        if (defaultProvider == null) {
            setDefaultInterpolatorProvider(provider);
        }
    }
    
    /**
     * Removes every entry holding this exact instance, compared by reference; the default provider
     * field is left unchanged.
     */
    public void unregisterInterpolatorProvider(InterpolatorProvider provider) {
        Iterator i = providers.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            if (me.getValue() == provider)
                i.remove();
        }
    }
    
    public InterpolatorProvider[] getInterpolatorProviders() {
        Collection coll = providers.values();
        // The array order follows hash map iteration, not registration order.
        return (InterpolatorProvider[]) 
        (InterpolatorProvider[]) coll.toArray(new InterpolatorProvider[coll.size()]);
    }
    
    public InterpolatorProvider getInterpolatorProvider(String name) {
        return (InterpolatorProvider) providers.get(name);
    }
    
    public InterpolatorProvider getDefaultInterpolatorProvider() {
        return defaultProvider;
    }
    
    public void setDefaultInterpolatorProvider(InterpolatorProvider defaultProvider) {
        this.defaultProvider = defaultProvider;
    }

}
