package org.telnovel.desktop.data.description.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.description.workflow.InputPort;
import org.telnovel.desktop.data.description.workflow.OutputPort;
import org.telnovel.desktop.data.description.workflow.Tasktype;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * The signature of a task: its input and output ports and its tasktype.
 */
public class TaskSignature {

    private List<ReferableResource> ports = new ArrayList<ReferableResource>();

    private Tasktype tasktype;

    /**
     * Reads the ports and the tasktype of the task described by the resource.
     */
    void readFrom(Resource task) throws TELNOVELDesktopIOException {
        for (Statement s : task.listProperties(TELNOVEL.port).toList()) {
            Resource port = s.getResource();
            ports.add(port.hasProperty(com.hp.hpl.jena.vocabulary.RDF.type, InputPort.NODE) ? new InputPort(port)
                    : new OutputPort(port));
        }
        ports.sort(Comparator.comparing(ReferableResource::getId));
        if (task.hasProperty(TELNOVEL.tasktype)) {
            tasktype = new Tasktype(task.getProperty(TELNOVEL.tasktype).getString());
        }
    }

    /**
     * Adds the ports and the tasktype to the description of the task.
     */
    void addTo(Resource task, Model model) {
        for (ReferableResource port : ports) {
            task.addProperty(TELNOVEL.port, port.toResource(model));
        }
        if (tasktype != null) {
            task.addProperty(TELNOVEL.tasktype, tasktype.getTitle());
        }
    }

    public List<ReferableResource> getPorts() {
        return ports;
    }

    public void setPorts(List<ReferableResource> ports) {
        this.ports = ports;
    }

    /**
     * @param port an input or output port
     */
    public void addPort(ReferableResource port) {
        ports.add(port);
    }

    public Tasktype getTasktype() {
        return tasktype;
    }

    public void setTasktype(Tasktype tasktype) {
        this.tasktype = tasktype;
    }
}
