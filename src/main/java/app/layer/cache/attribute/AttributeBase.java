/*
 * Empty abstract type that the attribute schema and codec classes extend.
 */
package app.layer.cache.attribute;

public abstract class AttributeBase {

}
