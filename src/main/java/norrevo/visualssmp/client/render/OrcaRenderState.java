package norrevo.visualssmp.client.render;

/**
 * Доступ к флагу «отрисовывается ли как косатка» в состоянии рендера моба.
 */
public interface OrcaRenderState {
    /**
     * Mixin-style prefixed names keep these from clashing with members of the render state class.
     */
    boolean nmv$isOrca();

    void nmv$setOrca(boolean orca);
}
