package norrevo.visualssmp.client.world;

/** A slot holding the target entry attached to a render object. */
public interface TargetHolder {
    /**
     * Accessor pair for the target entry attached to a render object.
     */
    WorldEntry nmv$target();

    void nmv$setTarget(WorldEntry entry);
}
