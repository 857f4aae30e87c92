/*
 * Turns an RDF type node into the matching AggregatedResource subclass, built from the given
 * stream and base URI. Each candidate is matched by comparing string forms with the class's NODE
 * constant and, for workflows, implementations and the mapping types, also with an alternative
 * TELNOVEL vocabulary term. The tests are independent ifs rather than else-ifs, so every one is
 * evaluated and a later match replaces an earlier one. Null is returned when none matches.
 */
package org.telnovel.desktop.data.util;

import com.hp.hpl.jena.rdf.model.RDFNode;

import java.io.InputStream;

import org.telnovel.desktop.data.description.core.AbstractTask;
import org.telnovel.desktop.data.description.core.AbstractWorkflow;
import org.telnovel.desktop.data.description.core.AtomicTask;
import org.telnovel.desktop.data.description.core.CompositeTask;
import org.telnovel.desktop.data.description.core.ConcreteTask;
import org.telnovel.desktop.data.description.core.DataMapping;
import org.telnovel.desktop.data.description.core.EnvironmentMapping;
import org.telnovel.desktop.data.description.core.ExecutionMapping;
import org.telnovel.desktop.data.description.core.Mapping;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * This factory method allows a aggregate resource to be casted to the correct
 * Java type. It utilises the node value and deferes to the correct type
 * constructor (which also should be capable of populating its self from a resource).
 * 
 */
public class AggregatedResourceFactory {

    public AggregatedResourceFactory() {
    }

    public AggregatedResource castResource(RDFNode node, InputStream in, String baseURI) throws TELNOVELDesktopIOException {
        AggregatedResource aggregatedResource = null;

        // String forms are compared, so a node matches regardless of its object identity or
        // RDFNode subtype, as long as toString gives the same text.
        if (node.toString().equals(AbstractTask.NODE.toString())) {
            aggregatedResource = new AbstractTask(in, baseURI);
        }

        if (node.toString().equals(AbstractWorkflow.NODE.toString())
                || node.toString().equals(TELNOVEL.workflow.toString())) {
            aggregatedResource = new AbstractWorkflow(in, baseURI);
        }

        if (node.toString().equals(ConcreteTask.NODE.toString())) {
            aggregatedResource = new ConcreteTask(in, baseURI);
        }

        if (node.toString().equals(CompositeTask.NODE.toString())) {
            aggregatedResource = new CompositeTask(in, baseURI);
        }

        if (node.toString().equals(AtomicTask.NODE.toString())) {
            aggregatedResource = new AtomicTask(in, baseURI);
        }

        if (node.toString().equals(WorkflowImplementation.NODE.toString())
                || node.toString().equals(TELNOVEL.implementation.toString())) {
            aggregatedResource = new WorkflowImplementation(in, baseURI);
        }

        // Mapping, DataMapping, EnvironmentMapping and ExecutionMapping each have their own
        // configuration term, so each term yields its own subclass.
        if (node.toString().equals(Mapping.NODE.toString())
                || node.toString().equals(TELNOVEL.configuration.toString())) {
            aggregatedResource = new Mapping(in, baseURI);
        }

        if (node.toString().equals(DataMapping.NODE.toString())
                || node.toString().equals(TELNOVEL.dataconfiguration.toString())) {
            aggregatedResource = new DataMapping(in, baseURI);
        }

        if (node.toString().equals(EnvironmentMapping.NODE.toString())
                || node.toString().equals(TELNOVEL.environmentconfiguration.toString())) {
            aggregatedResource = new EnvironmentMapping(in, baseURI);
        }

        if (node.toString().equals(ExecutionMapping.NODE.toString())
                || node.toString().equals(TELNOVEL.executionconfiguration.toString())) {
            aggregatedResource = new ExecutionMapping(in, baseURI);
        }


        // Null when the node matched no known type; callers must handle it.
        return aggregatedResource;
    }

    /**
     * Exercises the dispatch with TELNOVEL.AbstractTask and a null stream and base URI; any
     * constructor reached gets those nulls, and a TELNOVELDesktopIOException is printed rather
     * than thrown.
     */
    public static void main(String[] args) {
        AggregatedResourceFactory aggregatedResourceFactory = new AggregatedResourceFactory();
        try {
            aggregatedResourceFactory.castResource(TELNOVEL.AbstractTask, null, null);
        } catch (TELNOVELDesktopIOException e) {
            e.printStackTrace();
        }
    }
}
