package app.resource;

/**
 * The id is fixed at construction; subclasses supply the source name and the metadata.
 */
public abstract class CompiledStatement {
    private final long id;

    protected CompiledStatement(long id) {
        this.id = id;
    }

    public abstract ResultMetadata getMetadata(String idColumn);

    public abstract String getSourceName();

    public long getId() {
        return this.id;
    }
}
