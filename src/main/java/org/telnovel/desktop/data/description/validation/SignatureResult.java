package org.telnovel.desktop.data.description.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * The repository's comparison of a bundle's signature with a workflow's.
 * <p>
 * The repository answers in plain text: the level on the first line, then one line a port,
 * {@code local<TAB>in:id} for a port of the posted bundle and {@code repository<TAB>out:id} for
 * a port of the workflow.
 */
public class SignatureResult {

    private final int level;

    private final List<String> localPorts = new ArrayList<String>();

    private final List<String> repositoryPorts = new ArrayList<String>();

    /**
     * @param answer the repository's answer
     * @throws RuntimeException when the answer is not a comparison
     */
    public SignatureResult(String answer) {
        String[] lines = answer.split("\n");
        level = Integer.parseInt(lines[0].trim());
        for (int i = 1; i < lines.length; i++) {
            String[] side = lines[i].split("\t", 2);
            (side[0].equals("local") ? localPorts : repositoryPorts).add(side[1]);
        }
    }

    /**
     * @return 2 when both sides have the same ports (ids and directions), lower otherwise
     */
    public int getLevel() {
        return level;
    }

    /**
     * @return the ports of the posted bundle, each "in:id" or "out:id"
     */
    public List<String> getLocalPorts() {
        return localPorts;
    }

    /**
     * @return the ports of the repository's workflow, each "in:id" or "out:id"
     */
    public List<String> getRepositoryPorts() {
        return repositoryPorts;
    }
}
