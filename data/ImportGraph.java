import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.reader.osm.GraphHopperOSM;
import com.graphhopper.util.CmdArgs;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * Builds the region graph without CH (car, foot) and writes a .md5 sibling (bare lowercase hex
 * digest, as OfflineMapUtil.isGraphValid reads it) next to every graph file.
 * Usage: ImportGraph import <osm> <folder> | ImportGraph check <folder> <lat1> <lon1> <lat2> <lon2>
 */
public class ImportGraph {
    /**
     * args[0] picks the mode: "import" builds the graph, and any other value runs the route check
     * on args[1].
     */
    public static void main(String[] args) throws Exception {
        if (args[0].equals("import")) {
            CmdArgs cfg = new CmdArgs();
            cfg.put("datareader.file", args[1]);
            cfg.put("graph.location", args[2]);
            cfg.put("graph.flag_encoders", "car,foot");
            cfg.put("prepare.ch.weightings", "no");
            cfg.put("graph.dataaccess.segment_size", "4096");
            // A minimum network size of 0 keeps every small subnetwork, so no road piece is
            // dropped from the graph.
            cfg.put("prepare.min_network_size", "0");
            cfg.put("prepare.min_one_way_network_size", "0");
            GraphHopper hopper = new GraphHopperOSM() {
                @Override
                protected void flush() {
                    // a fixed import date keeps the files (and their md5) the same from build to build
                    getGraphHopperStorage().getProperties().put("datareader.import.date", "2020-01-01T00:00:00Z");
                    super.flush();
                }
            }.init(cfg).setCHEnabled(false);
            hopper.importOrLoad();
            // The files are hashed only after close, so each digest covers the finished files.
            hopper.close();
            // The folder must exist here: listFiles returns null otherwise and the loop throws.
            for (File f : new File(args[2]).listFiles()) {
                byte[] d = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()));
                // BigInteger drops leading zeros, so a digest whose first byte is 0x0a gives 31
                // digits and is padded to "0a…" (32).
                String hex = String.format("%32s", new BigInteger(1, d).toString(16)).replace(' ', '0');
                // The bare digest is written with no trailing newline.
                Files.write(new File(f.getPath() + ".md5").toPath(), hex.getBytes("UTF-8"));
            }
        } else {
            // the same setup as MainModel.loadRoutingGraph and RouteCalculator.calculateRoute
            GraphHopper hopper = new GraphHopper().forMobile();
            hopper.setCHEnabled(false);
            hopper.load(args[1]);
            for (String vehicle : new String[]{"car", "foot"}) {
                GHRequest req = new GHRequest(Double.parseDouble(args[2]), Double.parseDouble(args[3]),
                        Double.parseDouble(args[4]), Double.parseDouble(args[5])).setVehicle(vehicle).setAlgorithm("astarbi");
                req.getHints().put("instructions", "true");
                GHResponse rsp = hopper.route(req);
                if (rsp.hasErrors()) {
                    // A routing error for either vehicle ends the check with an exception.
                    throw new IllegalStateException(vehicle + ": " + rsp.getErrors());
                }
                System.out.printf("%s: %.0f m, %d points%n", vehicle, rsp.getBest().getDistance(), rsp.getBest().getPoints().size());
            }
        }
    }
}
