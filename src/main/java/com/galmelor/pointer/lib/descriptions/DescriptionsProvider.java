/*
 * Supplies the compiled statement that serves description data.
 */
package com.galmelor.pointer.lib.descriptions;

import app.resource.CompiledStatement;

/**
 * Description providers interface
 */
public interface DescriptionsProvider
{
    CompiledStatement getTable ( );
}
