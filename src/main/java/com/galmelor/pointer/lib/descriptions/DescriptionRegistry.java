/*
 * Holds one process-wide descriptions provider in a static field. getDescriptions throws
 * IllegalStateException until setDescriptions stores a non-null provider, and passing null clears
 * it again.
 */
package com.galmelor.pointer.lib.descriptions;

/**
 * Registry of active descriptions table
 */
public class DescriptionRegistry
{
    private static DescriptionsProvider descriptions;

    public static DescriptionsProvider getDescriptions()
    {
        if (null == descriptions) throw new IllegalStateException("No descriptions table registered is registered");

        return descriptions;
    }

    public static void setDescriptions(final DescriptionsProvider descriptions)
    {
        DescriptionRegistry.descriptions = descriptions;
    }
}
