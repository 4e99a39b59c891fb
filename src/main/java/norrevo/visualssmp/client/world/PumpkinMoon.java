package norrevo.visualssmp.client.world;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** A pumpkin moon drawn on some nights while the Halloween sky is enabled. */
public final class PumpkinMoon {
	/** Percentage of nights that get the moon; picked by a hash of the
	 * overworld day, not by a random generator. */
	private static final int CHANCE = 10;

	private static final float SIZE = 45F;

	private static final Identifier TEXTURE =
			Identifier.fromNamespaceAndPath("no-more-visuals", "textures/environment/tikvi_moon.png");

	/** One quad, built once and reused every frame. */
	private static GpuBuffer quad;

	private PumpkinMoon() {
	}

	/** Whether the moon is shown tonight. */
	public static boolean tonight() {
		ClientLevel level = Minecraft.getInstance().level;
		if (level == null || !halloween()) {
			return false;
		}
		// Adding 18000 ticks before dividing moves the day boundary from sunrise to noon, so a whole
		// night falls in one day number.
		long day = (level.getOverworldClockTime() + 18000L) / 24000L;
		// Hash of the day number decides the night.
		long h = day * -7046029254386353131L;
		h ^= h >>> 29;
		// floorMod keeps the result in 0..99 even when the hash is negative; values below CHANCE,
		// 10 out of 100, show the moon.
		return Math.floorMod(h, 100L) < CHANCE;
	}

	/** Whether an enabled world entry sets the Halloween sky. */
	private static boolean halloween() {
		for (WorldEntry entry : WorldState.entries()) {
			if ("halloween_sky".equals(entry.id)) {
				return true;
			}
		}
		return false;
	}

	public static void draw(RenderTarget target, PoseStack poseStack, float rainBrightness) {
		AbstractTexture texture;
		// A texture that cannot be fetched yet throws here; the frame is skipped and the next one
		// tries again.
		try {
			texture = Minecraft.getInstance().getTextureManager().getTexture(TEXTURE);
		} catch (RuntimeException notYet) {
			// Texture not available; skip this frame.
			return;
		}
		if (quad == null) {
			quad = build();
		}

		Matrix4fStack stack = RenderSystem.getModelViewStack();
		stack.pushMatrix();
		// The pose is multiplied into the model-view stack, which is popped after the pass so
		// later sky drawing sees the matrix unchanged.
		stack.mul(poseStack.last().pose());
		// Raise the disc and turn it so the face stays upright to the camera.
		stack.translate(0F, 100F, 0F);
		stack.rotateY(upright(poseStack.last().pose()));
		// The quad lies in the XZ plane, so Y is left at 1 and only the two flat axes are scaled,
		// giving a disc 90 units across.
		stack.scale(SIZE, 1F, SIZE);

		GpuBufferSlice transforms = RenderSystem.getDynamicUniforms()
				.writeTransform(new Matrix4f(stack), new Vector4f(1F, 1F, 1F, rainBrightness));
		RenderSystem.AutoStorageIndexBuffer quads = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
		// Six indices draw one quad as two triangles from the shared sequential index buffer.
		GpuBuffer indexBuffer = quads.getBuffer(6);

		try (RenderPass renderPass = RenderSystem.getDevice()
				.createCommandEncoder()
				.createRenderPass(() -> "nmv pumpkin moon", target.getColorTextureView(), Optional.empty(),
						target.getDepthTextureView(), OptionalDouble.empty())) {
			renderPass.setPipeline(RenderPipelines.END_SKY);
			RenderSystem.bindDefaultUniforms(renderPass);
			renderPass.setUniform("DynamicTransforms", transforms);
			renderPass.bindTexture("Sampler0", texture.getTextureView(), texture.getSampler());
			renderPass.setVertexBuffer(0, quad.slice());
			renderPass.setIndexBuffer(indexBuffer, quads.type());
			renderPass.drawIndexed(6, 1, 0, 0, 0);
		}
		stack.popMatrix();
	}

	/** The angle around the disc normal that lines the texture up with the
	 * camera's up direction. */
	private static float upright(Matrix4f pose) {
		// The disc normal is the quad's local up axis carried into the current pose.
		Vector3f normal = pose.transformDirection(new Vector3f(0F, 1F, 0F), new Vector3f()).normalize();
		Vector3f up = new Vector3f(Minecraft.getInstance().gameRenderer.mainCamera().upVector());
		// Removes the part of the camera's up vector along the normal, leaving its projection onto
		// the disc plane.
		up.sub(new Vector3f(normal).mul(up.dot(normal)));
		// When the camera's up is almost parallel to the normal no direction is left in the plane,
		// so no rotation is applied.
		if (up.lengthSquared() < 1.0E-6F) {
			return 0F;
		}
		up.normalize();
		Vector3f local = new Matrix4f(pose).invert().transformDirection(up);
		// atan2 of x over z gives the Y rotation that turns the quad's local +Z toward the
		// projected up.
		return (float) Math.atan2(local.x, local.z);
	}

	private static GpuBuffer build() {
		VertexFormat format = DefaultVertexFormat.POSITION_TEX_COLOR;
		try (ByteBufferBuilder bytes = ByteBufferBuilder.exactlySized(4 * format.getVertexSize())) {
			BufferBuilder builder = new BufferBuilder(bytes, PrimitiveTopology.QUADS, format);
			// U is flipped.
			builder.addVertex(-1F, 0F, -1F).setUv(1F, 1F).setColor(-1);
			builder.addVertex(1F, 0F, -1F).setUv(0F, 1F).setColor(-1);
			builder.addVertex(1F, 0F, 1F).setUv(0F, 0F).setColor(-1);
			builder.addVertex(-1F, 0F, 1F).setUv(1F, 0F).setColor(-1);
			try (MeshData mesh = builder.buildOrThrow()) {
				// The vertex data is copied into a GPU buffer before the mesh and byte builder are
				// closed by the try blocks.
				return RenderSystem.getDevice().createBuffer(() -> "nmv pumpkin moon", GpuBuffer.USAGE_VERTEX, mesh.vertexBuffer());
			}
		}
	}
}
