package at.renvevik.jackson;

import com.fasterxml.jackson.annotation.ObjectIdGenerator;

/**
 * Implementation of {@link ObjectIdGenerator} that simply returns
 * ID prefixed by String "@REF:", consisting of value from a simple sequence.
 */
public final class RefIntSequenceGenerator extends ObjectIdGenerator<String>
{
    private static final long serialVersionUID = 1L;

    protected final Class<?> _scope;
    /**
     * Transient, so it is not part of Java serialization and reads back as 0.
     */
    protected transient int _nextValue;

    /**
     * Starts at -1, but serialization works on a copy from newForSerialization, which starts at
     * initialValue().
     */
    public RefIntSequenceGenerator() {
        this(Object.class, -1);
    }

    public RefIntSequenceGenerator(Class<?> scope, int nextValue) {
        _scope = scope;
        _nextValue = nextValue;
    }

    @Override
    public ObjectIdGenerator<String> forScope(Class<?> scope) {
        return (_scope == scope) ? this : new RefIntSequenceGenerator(scope, _nextValue);
    }

    @Override
    public ObjectIdGenerator<String> newForSerialization(Object context) {
        return new RefIntSequenceGenerator(_scope, initialValue());
    }

    @Override
    public ObjectIdGenerator.IdKey key(Object key) {
        return new ObjectIdGenerator.IdKey(this.getClass(), _scope, key);
    }

    @Override
    public String generateId(Object forPojo) {
        // Post-increment: a fresh generator yields "@REF:1", then "@REF:2", and so on.
        return "@REF:"+ (_nextValue++);
    }

    @Override
    public final Class<?> getScope() {
        return _scope;
    }

    @Override
    public boolean canUseFor(ObjectIdGenerator<?> gen) {
        // Scope must be the same Class instance, compared by reference.
        return (gen.getClass() == this.getClass()) && (gen.getScope() == _scope);
    }

    /**
     * Method called to get the initial id to use: this typically
     * returned as is to caller.
     */
    protected int initialValue() {
        return 1;
    }
}
