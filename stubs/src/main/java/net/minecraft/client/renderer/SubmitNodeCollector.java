// Stand-in for Minecraft: collects draw submissions for a frame; custom geometry is recorded with its vertices and its last colour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.rendertype.RenderType;
import org.joml.Vector3f;

public class SubmitNodeCollector {
    // custom geometry submitted this frame
    public final List<Submit> submitted = new ArrayList<>();

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        List<Vector3f> vertices = new ArrayList<>();
        int[] color = {-1};
        renderer.render(poseStack.last(), new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                vertices.add(new Vector3f(x, y, z));
                return this;
            }

            @Override
            public VertexConsumer setColor(int argb) {
                color[0] = argb;
                return this;
            }
        });
        submitted.add(new Submit(renderType, vertices, color[0]));
    }

    // a model submission draws nothing here
    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType) {
    }

    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    public record Submit(RenderType renderType, List<Vector3f> vertices, int color) {
    }
}
