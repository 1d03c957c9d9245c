// Stand-in for TensorFlow's Android inference API (its Android natives do not load on Linux):
// reads the graph from the app's assets and runs it with TensorFlow Java.
package org.tensorflow.contrib.android;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.tensorflow.Graph;
import org.tensorflow.Result;
import org.tensorflow.Session;
import org.tensorflow.Tensor;
import org.tensorflow.ndarray.Shape;
import org.tensorflow.ndarray.buffer.DataBuffers;
import org.tensorflow.proto.GraphDef;
import org.tensorflow.types.TInt32;
import org.tensorflow.types.TUint8;

public class TensorFlowInferenceInterface {
    private final Session session;
    private final Map<String, Tensor> inputs = new HashMap<>();
    private final Map<String, Tensor> outputs = new HashMap<>();

    public TensorFlowInferenceInterface(AssetManager assetManager, String model) {
        // Opens the name in the assets as given; the library first strips an asset-URI prefix.
        try (InputStream in = assetManager.open(model)) {
            Graph graph = new Graph();
            graph.importGraphDef(GraphDef.parseFrom(in));
            session = new Session(graph);
        } catch (IOException e) {
            throw new RuntimeException("Failed to load model from '" + model + "'", e);
        }
    }

    public void feed(String inputName, byte[] src, long... dims) {
        inputs.put(inputName, TUint8.tensorOf(Shape.of(dims), DataBuffers.of(src, true, false)));
    }

    /**
     * enableStats is ignored; the library records run statistics.
     */
    public void run(String[] outputNames, boolean enableStats) {
        Session.Runner runner = session.runner();
        for (Map.Entry<String, Tensor> input : inputs.entrySet()) runner.feed(input.getKey(), input.getValue());
        for (String name : outputNames) runner.fetch(name);
        Result result = runner.run();
        for (int i = 0; i < outputNames.length; i++) outputs.put(outputNames[i], result.get(i));
        for (Tensor input : inputs.values()) input.close();
        inputs.clear();
    }

    public void fetch(String outputName, int[] dst) {
        // Removed once fetched; the library keeps outputs until the next run.
        try (Tensor tensor = outputs.remove(outputName)) {
            ((TInt32) tensor).copyTo(DataBuffers.of(dst, false, false));
        }
    }
}
