package app.resource;

/**
 * The id is fixed at construction; subclasses supply the SQL and the metadata.
 */
public abstract class CompiledStatement {
    private final long id;

    protected CompiledStatement(long id) {
        this.id = id;
    }

    public abstract ResultMetadata getMetadata(String idColumn);

    public abstract String getSql();

    public long getId() {
        return this.id;
    }
}
