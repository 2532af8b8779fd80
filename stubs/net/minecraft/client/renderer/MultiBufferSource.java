// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    static BufferSource immediate(BufferBuilder unused) { return new BufferSource(); }

    /** Collects vertices per render type; endBatch records a finished batch (its vertex count and colours) in {@link #drawn}. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> open = new LinkedHashMap<>();
        public final List<Batch> drawn = new ArrayList<>();

        public record Batch(RenderType renderType, int vertexCount, java.util.Set<Integer> colors) {}

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return open.computeIfAbsent(renderType, t -> new BufferBuilder(VertexFormat.Mode.QUADS, DefaultVertexFormat.NEW_ENTITY));
        }

        public void endBatch(RenderType renderType) {
            BufferBuilder builder = open.remove(renderType);
            if (builder != null) {
                MeshData mesh = builder.build();
                if (mesh != null) drawn.add(new Batch(renderType, mesh.vertexCount(), java.util.Set.copyOf(builder.colors())));
            }
        }

        public void endBatch() { for (RenderType t : List.copyOf(open.keySet())) endBatch(t); }
        public void endLastBatch() { endBatch(); }
    }
}
